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


if __name__ == '__main__':
    sounds()
