#!/usr/bin/env python3
"""Writes the menu sheet /MenuUI/menu.dat, its PNGs and the texts /UIText.bin (placeholders).

menu.dat is SpriteSheetLoader.load's format. Group 0: the windows ShinobiMenuState's panels[0]
plays (animations 0 1 logo, 2 main menu, 6 dialog, 7 save slot, 9 text) with their points and
boxes, and its small animations (3 cursor, 4 5 arrows down/up, 10 11 page arrows, 12 name grid
cursor); group 1: backgrounds and soft-key labels; group 2: the labels, one pose each;
group 3: the loading bar. Labels are the sheet's text commands.
Run from anywhere: python3 src/main/make_resources_menu.py
"""
from make_resources import *

TEXTS = []
WHITE, INK, BOX, LINE, CURSOR = (255, 255, 255), (32, 24, 16), (240, 232, 208), (128, 96, 64), (255, 160, 0)


def T(s, x=0, y=0, rgb=INK, font=1, align=0):
    TEXTS.append(s)
    return struct.pack('>8Bhh', 3, 0, len(TEXTS) - 1, *rgb, font, align, x, y)


def R(w, h, x=0, y=0, rgb=BOX, kind=1):
    return struct.pack('>BhhBBBhh', kind, w, h, *rgb, x, y)


def I(img, x=0, y=0):
    return struct.pack('>BBBBhh', 0, img, 0, 0, x, y)


def items(lst, fmt):
    return struct.pack('>B', len(lst)) + b''.join(struct.pack(fmt, *v) for v in lst)


def lists(lsts, fmt):
    return struct.pack('>B', len(lsts)) + b''.join(items(lst, fmt) for lst in lsts)


def pose(cmds=(), boxes=(), points=()):
    return struct.pack('>B', len(cmds)) + b''.join(cmds) + lists(boxes, '>4h') + lists(points, '>2h')


def group(poses, anims, images):
    data = struct.pack('>B', len(poses)) + b''.join(poses) + lists(anims, '>BBhh') + struct.pack('>B', len(images))
    for regions, path in images:
        data += items(regions, '>4h') + utf(path)
    return struct.pack('>i', len(data)) + data


def window(w, h):
    return [R(w, h), R(w, h, rgb=LINE, kind=2)]


def menu():
    g0 = [pose() for _ in range(27)]
    g0[0] = pose([T('忍者', rgb=WHITE, font=2, align=1)])
    g0[1] = pose(window(200, 190), points=[[(14, 24), (36, 20), (100, 4), (100, 172)]])
    g0[2] = pose(window(200, 160), points=[[(16, 12), (20, 54), (36, 50)],
                                           [(16, 12), (20, 54), (36, 50), (120, 50), (36, 50)], [], [(20, 54), (36, 50)]])
    g0[3] = pose(boxes=[[(8, 44, 16, 16)]], points=[[(4, 30), (40, 26), (0, 0)]])
    g0[4] = pose(window(200, 230), [[(84, 210, 8, 12), (92, 210, 8, 12), (100, 210, 8, 12)],
                                    [(12, 56, 40, 30), (60, 58, 12, 14), (72, 58, 12, 14), (84, 58, 12, 14), (180, 58, 8, 12)],
                                    [(70, 34, 12, 14), (84, 34, 12, 14), (98, 34, 12, 14), (180, 12, 8, 12)],
                                    [(30, 80, 12, 14), (30, 80, 14, 20)], [(10, 30, 180, 160), (0, 0, 0, 20)]],
                 [[(8, 206), (184, 206)], [(16, 8), (12, 34), (60, 34), (130, 34)], [(16, 10)]])
    g0[5] = pose([R(8, 8, 0, 4, CURSOR)])
    for i, s in enumerate('▲▼◀▶'):
        g0[6 + i] = pose([T(s, align=1 if i < 2 else 0)])
    g0[10] = pose([R(16, 18, -8, -9, CURSOR, 2)])
    g0[17] = pose([I(0), R(32, 16, 0, 0, CURSOR)])
    g0[26] = pose(window(200, 70))
    blink = lambda p: [(p, 6, 0, 0), (11, 4, 0, 0)]
    anims0 = [[(0, 2, 0, -30), (0, 2, 0, -15), (0, 2, 0, 0)], [(0, 3, 0, 0)] * 4, [(1, 3, 0, 0)],
              [(5, 4, 0, 0), (5, 4, 3, 0)], blink(7), blink(6), [(2, 3, 0, 0)], [(3, 1, 0, 0)], [(11, 1, 0, 0)],
              [(4, 3, 0, 0)], blink(8), blink(9), [(10, 4, 0, 0), (11, 2, 0, 0)]]
    strip = ([(0, 0, 128, 16)], '/MenuUI/0_0.png')
    images0 = [strip] * 6 + [([], '/MenuUI/0_6.png')]

    ok = T('确定', 4, 298, WHITE)
    g1 = [pose() for _ in range(9)]
    g1[0] = pose([I(0)], points=[[(120, 70), (120, 70)], [(20, 50)], [(20, 45), (20, 125), (20, 205)], [(120, 16)]])
    g1[1] = pose([I(0), T('忍者', 120, 70, WHITE, 2, 1), T('按5键开始', 120, 230, WHITE, align=1)],
                 points=[[(0, 200), (4, 298)]])
    g1[2] = pose([ok, T('返回', 236, 298, WHITE, align=2)])
    g1[3] = pose([ok])
    g1[6] = pose([I(0), R(240, 40, 0, 0, (0, 0, 0)), R(240, 40, 0, 280, (0, 0, 0))], [[(0, 0, 240, 40), (0, 280, 240, 40)]])
    g1[7] = pose([T('音乐:开', rgb=WHITE)])
    g1[8] = pose([T('音乐:关', rgb=WHITE)])

    labels = {0: '音乐', 1: '开', 2: '关', 3: '开始游戏', 5: '排行榜', 7: '设置', 8: '帮助', 9: '关于', 10: '退出',
              11: '选择模式', 15: '空', 19: '是', 20: '否', 21: '退出游戏?', 25: '音量', 26: '小', 27: '中',
              28: '大', 29: '继续', 31: '返回标题', 32: '返回标题?', 44: '排行榜', 46: '名次', 47: '分数', 48: '名字',
              50: '保存进度?', 51: '是', 52: '否', 53: '覆盖存档?', 64: '新游戏'}
    for i, s in enumerate(['普通', '困难', '极难']):
        labels[12 + i] = labels[56 + i] = s
    for i in range(5):
        labels[39 + i] = '%d.' % (i + 1)
    captions = {23: '帮助', 24: '关于', 55: '输入名字', 60: '读取进度', 61: '暂停', 62: '保存进度'}
    g2 = [pose() for _ in range(65)]
    for i in sorted(labels):
        g2[i] = pose([T(labels[i])])
    for i in sorted(captions):
        g2[i] = pose([T(captions[i], rgb=WHITE, align=1)])
    digits = [[(90 + i * 8 + i // 2 * 4, 6, 8, 12) for i in range(10)], [(40, 28, 8, 12)], [(184, 50, 8, 12)], [(76, 28, 8, 12)]]
    for i, s in ((37, '通关'), (38, '第  关')):
        g2[i] = pose([T(s, 60, 26), T('命', 16, 26), T('分数', 100, 48)], digits, [[(120, 26)]])
    num = ([], '/MenuUI/2_3.png')
    images2 = [num] * 4 + [([], '/MenuUI/2_4.png'), ([], '/MenuUI/2_5.png')]

    bar = (200, 12, 20, 150)
    g3 = [pose([R(*bar, (64, 64, 64)), T('载入中', 120, 128, WHITE, align=1)], [[bar[2:] + bar[:2]]]),
          pose([R(*bar, CURSOR)]), pose([R(*bar, WHITE, 2)])]

    data = struct.pack('>B', 4) + group(g0, anims0, images0) + group(g1, [[(0, 1, 0, 0)], [(1, 1, 0, 0)]], [
        ([(0, 0, 240, 320)], '/MenuUI/1_0.png')]) + group(g2, [], images2) + group(g3, [], [])
    out('/MenuUI/menu.dat', data + struct.pack('>BB', 1, len(TEXTS)) + b''.join(utf(s) for s in TEXTS))
    for path, w, h, rgb in (('0_0', 128, 16, (96, 64, 32)), ('0_6', 16, 64, (200, 40, 40)),
                            ('1_0', 240, 320, (24, 32, 64)), ('2_3', 80, 12, LINE), ('2_4', 120, 70, LINE),
                            ('2_5', 88, 12, LINE), ('soc_Q', 120, 40, WHITE)):
        png('/MenuUI/%s.png' % path, w, h, rgb)


def ui_text():
    rows = [['菜单'], ['确定'],
            ['上下键或2/8:选择', '5键或确认键:确定', '右软键:返回', '左右键或4/6:翻页', '', '游戏中:',
             '救出人质,打倒敌人', '在时间用完前', '到达出口即可过关', '右软键:暂停菜单', '过关后可以保存进度'],
            ['忍者', '', '版本 1.0', '', 'SeltaRa'],
            ['忍者', '', '制作人员', ''] + ['SeltaRa', ''] * 9,
            ['策划', '程序', '美术', '音乐', '音效', '测试', '制作', '发行', '鸣谢']]
    out('/UIText.bin', bytes([len(rows)]) + b''.join(bytes([len(r)]) + b''.join(utf(s) for s in r) for r in rows))


if __name__ == '__main__':
    menu()
    ui_text()
