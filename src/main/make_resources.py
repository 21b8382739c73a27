#!/usr/bin/env python3
"""Writes the game's placeholder resources under src/main/resources.

Images are blank single-colour PNGs of the size their data needs; the binary
formats are the ones the game's readers define (GameMap.loadMap,
SpriteSheetLoader.load, SpriteData, ImageLoader.readTable/loadPalettes).
Run from anywhere: python3 src/main/make_resources.py
"""
import os
import struct
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'resources')


def out(path, data):
    full = os.path.join(ROOT, path.lstrip('/'))
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)


def png(path, width, height, rgb=(128, 128, 128)):
    """A blank palette PNG (one colour, index 0), so ImageLoader.loadRecolored can swap its PLTE."""
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body) & 0xffffffff)
    rows = b''.join(b'\0' + b'\0' * width for _ in range(height))
    out(path, b'\x89PNG\r\n\x1a\n'
        + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 3, 0, 0, 0))
        + chunk(b'PLTE', bytes(rgb))
        + chunk(b'IDAT', zlib.compress(rows))
        + chunk(b'IEND', b''))


def sprite_dat(path, frames, anims):
    """SpriteData: frames are 14-tuples (src x, y, w, h, draw dx, dy, body x, y, w, h, attack x, y, w, h);
    anims are lists of (frame index, ticks)."""
    data = struct.pack('>h', len(frames))
    for f in frames:
        data += struct.pack('>14h', *f)
    data += struct.pack('>h', len(anims))
    for a in anims:
        data += struct.pack('>b', len(a))
        for frame, ticks in a:
            data += struct.pack('>hb', frame, ticks)
    out(path, data)


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def sounds():
    # a silent one-bar MIDI for every music id the game plays, and the silent effect 100
    track = b'\x83\x00\xff\x2f\x00'
    midi = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track
    for n in (1, 3, 4, 5, 8, 9, 10):
        out('/Sound/shinobi_bgm%d.mid' % n, midi)
    pcm = b'\x80' * 800
    out('/Sound/100.wav', b'RIFF' + struct.pack('<I', 36 + len(pcm)) + b'WAVEfmt '
        + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8) + b'data' + struct.pack('<I', len(pcm)) + pcm)


# ---- menus: the menu sheet /MenuUI/menu.dat, its PNGs and the texts /UIText.bin.
# menu.dat is SpriteSheetLoader.load's format. Group 0: the windows ShinobiMenuState's panels[0]
# plays (animations 0 1 logo, 2 main menu, 6 dialog, 7 save slot, 9 text) with their points and
# boxes, and its small animations (3 cursor, 4 5 arrows down/up, 10 11 page arrows, 12 name grid
# cursor); group 1: backgrounds and soft-key labels; group 2: the labels, one pose each;
# group 3: the loading bar. Labels are the sheet's text commands.

TEXTS = []
WHITE, INK, BOX, LINE, CURSOR = (255, 255, 255), (32, 24, 16), (240, 232, 208), (128, 96, 64), (255, 160, 0)


def T(s, x=0, y=0, rgb=INK, font=1, align=0):
    TEXTS.append(s)
    return struct.pack('>8Bhh', 3, 0, len(TEXTS) - 1, *rgb, font, align, x, y)


def R(w, h, x=0, y=0, rgb=BOX, kind=1):
    return struct.pack('>BhhBBBhh', kind, w, h, *rgb, x, y)


def IMG(img, x=0, y=0):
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
    g0[17] = pose([IMG(0), R(32, 16, 0, 0, CURSOR)])
    g0[26] = pose(window(200, 70))
    blink = lambda p: [(p, 6, 0, 0), (11, 4, 0, 0)]
    anims0 = [[(0, 2, 0, -30), (0, 2, 0, -15), (0, 2, 0, 0)], [(0, 3, 0, 0)] * 4, [(1, 3, 0, 0)],
              [(5, 4, 0, 0), (5, 4, 3, 0)], blink(7), blink(6), [(2, 3, 0, 0)], [(3, 1, 0, 0)], [(11, 1, 0, 0)],
              [(4, 3, 0, 0)], blink(8), blink(9), [(10, 4, 0, 0), (11, 2, 0, 0)]]
    strip = ([(0, 0, 128, 16)], '/MenuUI/0_0.png')
    images0 = [strip] * 6 + [([], '/MenuUI/0_6.png')]

    ok = T('确定', 4, 298, WHITE)
    g1 = [pose() for _ in range(9)]
    g1[0] = pose([IMG(0)], points=[[(120, 70), (120, 70)], [(20, 50)], [(20, 45), (20, 125), (20, 205)], [(120, 16)]])
    g1[1] = pose([IMG(0), T('忍者', 120, 70, WHITE, 2, 1), T('按5键开始', 120, 230, WHITE, align=1)],
                 points=[[(0, 200), (4, 298)]])
    g1[2] = pose([ok, T('返回', 236, 298, WHITE, align=2)])
    g1[3] = pose([ok])
    g1[6] = pose([IMG(0), R(240, 40, 0, 0, (0, 0, 0)), R(240, 40, 0, 280, (0, 0, 0))], [[(0, 0, 240, 40), (0, 280, 240, 40)]])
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


# ---- play: the hero, the HUD and the stage maps.
# Maps: 2048 x 240 px of 16 px tiles, ground from y 128 (tile flag 1 = solid) on both tile layers,
# three drawn layers; the stage rows (the .gls attribute layer) are the hero, two hostages, the
# enemies and the exit marker, or the boss.

ints = lambda *v: struct.pack('>%di' % len(v), *v)
FLOOR = 128


def hero_dat(path):
    # frame 0 body, frame 1 body and a sword in front; actions as Player2 names them (34)
    body = (0, 0, 32, 48, -16, -48, -10, -40, 20, 40)
    anims = [[(0, 2)] * 2] * 34
    anims[2] = anims[8] = [(0, 1), (1, 1), (0, 2)]
    for a, n in ((3, 2), (7, 4), (18, 4), (19, 6), (20, 6), (33, 6)):
        anims[a] = [(0, 2)] * n
    sprite_dat(path, [body + (0, 0, 0, 0), body + (0, -40, 40, 40)], anims)


def stage_map(n, rows):
    cells = lambda tile: b''.join(struct.pack('>h', tile if r >= FLOOR // 16 else 0) * 128 for r in range(15))
    out('/Map/ground.glm', ints(2, 0, 0) + cells(1) + b'\1')
    out('/Map/empty.glm', ints(2, 0, 0) + cells(0) + b'\1')
    out('/Map/ground.gll', cells(0x101))
    out('/Map/shinobi_%d.gls' % n, ints(0, len(rows)) + b''.join(ints(len(r), *r) for r in rows))
    names = ['empty.glm', 'ground.glm', 'empty.glm', 'ground.gll', 'ground.gll', 'shinobi_%d.gls' % n]
    out('/Map/shinobi_%d.gms' % n, ints(4, 16, 16, 128, 15, 1) + utf('tiles.png') + ints(6)
        + b''.join(utf('Map\\' + s) for s in names))


def enemy(i, kind, x, layer):
    ai = 5 if kind == 7 else (0, 1, 2, 3, 5, 6, 4)[i % 7]
    if ai < 4:
        return [kind, x, FLOOR, 0, ai, 0, 2, layer, 2, 8] + [[x - 60, FLOOR, x + 60, FLOOR, 10], [120], [40], [30]][ai]
    if ai == 4:
        return [kind, x, FLOOR - 60, 0, 4, layer, 2, x, FLOOR - 60, x - 80, FLOOR - 20, x + 80, FLOOR - 20] + [0] * 12
    return [kind, x, FLOOR, 0, ai, layer, 2, 8]


# stageNumber: exit left x, layer, enemies (ShinobiCanvas.createObject ids) or the boss id
STAGES = {0: (1756, 0, [2, 3, 2, 7, 3, 5, 4]), 9: (1916, 0, [4, 5, 10, 7, 11, 2, 16]),
          13: (1916, 0, [16, 17, 2, 25, 10, 3, 11]), 15: (1836, 0, [11, 16, 5, 17, 25, 7, 10]),
          17: (1952, 1, [3, 4, 10, 16, 17, 5, 2]), 2: 9, 10: 20, 14: 23, 18: 24}


def play():
    """The hero, the HUD images and the stage maps."""
    png('/Map/tiles.png', 32, 16, (90, 70, 40))
    for stage, s in STAGES.items():
        if isinstance(s, int):
            stage_map(stage + 1, [[0, 40, FLOOR, 0, 0, 2, 1, 0, 0, 2048, 0, 0, 0], [s, 400, FLOOR, 2, 100, FLOOR, 8, 8, 0]])
        else:
            exit_x, layer, kinds = s
            hero = [0, 40, FLOOR, 0, layer, 2, 1, 2, 0, 2048, 0, exit_x + 20, FLOOR]
            hostages = [[8, x, FLOOR, 0, 5, layer, 1, 2] for x in (700, 1300)]
            stage_map(stage + 1, [hero] + hostages + [enemy(i, k, 300 + i * 200, layer) for i, k in enumerate(kinds)])
    for name in ('ninjia', 'nvren'):
        png('/Hero/%s.png' % name, 32, 48, (40, 40, 160))
        hero_dat('/Hero/%s.dat' % name)
    png('/Hero/shadow.png', 24, 8, (20, 20, 20))
    # shuriken, hit sparks and magic: 0 once (8 ticks), 1 loop, 2 shuriken, 3 blade, 4 fireball
    png('/Hero/effect.png', 16, 16, (240, 200, 60))
    sprite_dat('/Hero/effect.dat', [(0, 0, 16, 16, -8, -8) + (0,) * 8], [[(0, 1)] * 8] + [[(0, 2)] * 2] * 4)
    # HUD: GameUi.loadImages, ShinobiCanvas.render / initLayers (digit strips: 10 digits and a sign)
    for name, w, h in (('xuehua', 64, 16), ('0', 90, 11), ('1', 88, 32), ('2p', 88, 32), ('2', 28, 14),
                       ('3', 121, 13), ('4', 57, 8), ('7', 25, 44), ('8', 77, 7), ('10', 126, 152),
                       ('11', 76, 19), ('icon', 20, 38), ('9', 41, 32), ('face_boss3', 41, 32),
                       ('face_boss4', 41, 32), ('face_boss5', 41, 32), ('go', 16, 16)):
        png('/GameUI/%s.png' % name, w, h, (200, 200, 200))
    sprite_dat('/GameUI/go.dat', [(0, 0, 16, 16, -8, -16) + (0,) * 8], [[(0, 4)]])


# ---- enemies: the /Enemy sprites and the /ChangeColor palettes.
# Every sheet has frame 0 (body) and frame 1 (body and an attack box in front), both from the image's
# top left corner, drawn with the feet at the object's position, and 16 animations (enemies: 0 stand,
# 1 walk, 2 hurt, 3 die, 4 attack, 5 guard ...) of 4 keyframes of 2 ticks. Attacks show frame 1 in 16
# keyframes of one tick (enemies shoot at a keyframe: AttackingEnemy 3, WalkingEnemy2 4, BossEnemy 11
# and 9, 14); bullets, thrown weapons, the falling boss parts and the net hurt in every animation.
# plain.dat has no image (PlainEnemy is not drawn, only its boxes are used).

def sheet(dat, w, h, attacks=(4,)):
    box = (-(w // 2), -h, w, h)
    body = (0, 0, w, h) + box[:2] + box
    frames = [body + (0, 0, 0, 0), body + (0, -h, w // 2 + 16, h)]
    sprite_dat('/Enemy/%s.dat' % dat, frames, [[(1, 1)] * 16 if a in attacks else [(0, 2)] * 4 for a in range(16)])


def enemies():
    """The /Enemy sprites and the /ChangeColor palettes."""
    for dat in ('plain', 'zako01', 'zako02', 'zako03', 'zako04', 'zako05', 'zako08', 'zako0a', 'zako_0c_b', 'zako_0d'):
        sheet(dat, 32, 48)
    for dat in ('boss02_1', 'boss02_1_ruodian', 'boss03', 'boss03_head', 'boss04_3'):
        sheet(dat, 64, 96)
    sheet('bonus', 24, 32, ())
    for dat in ('boss00_body', 'boss00_head'):
        sheet(dat, 64, 96, (4, 5, 6))
    for dat, w, h in (('feidao', 16, 8), ('zako0a_weapon', 12, 12), ('zidan', 8, 4), ('boss02_2', 16, 16),
                      ('biao1', 12, 12), ('biao2', 12, 12), ('boss00_weapon00', 16, 16),
                      ('boss00_weapon01', 16, 16), ('boss00_weapon02', 16, 16), ('boss02_0', 64, 64),
                      ('boss02_1_dianwang', 16, 96)):
        sheet(dat, w, h, range(16))
    # each image is as large as the largest sheet drawn from it
    for image, w, h in (('zako01', 32, 48), ('zako02', 32, 48), ('zako04', 32, 48), ('zako05', 32, 48),
                        ('zako08', 32, 48), ('zako0a', 32, 48), ('zako_0c', 32, 48), ('zako_0d', 32, 48),
                        ('boss3_2', 64, 96), ('boss03', 64, 96), ('boss04_3', 64, 96), ('boss00_new', 64, 96),
                        ('boss3_1', 64, 64), ('bonus', 24, 32), ('zidan', 8, 4), ('bosszidan', 16, 16),
                        ('biao', 12, 12), ('boss_dianwang', 16, 96)):
        png('/Enemy/%s.png' % image, w, h, (160, 40, 40))
    # ImageLoader.loadPalettes: palette count, then per palette its colour count and RGB
    out('/ChangeColor/ThreeColShinobi.bin', bytes([4, 1, 40, 40, 160, 1, 40, 160, 40, 1, 160, 160, 40, 1, 120, 40, 160]))
    out('/ChangeColor/GuardShinobi.bin', bytes([2, 1, 160, 40, 40, 1, 200, 200, 200]))


if __name__ == '__main__':
    sounds()
    menu()
    ui_text()
    play()
    enemies()
